package game;

import javax.microedition.lcdui.Font;

// Label with left/right arrows that slide while a direction key is held
public class SlideControl {
	
	private final MainCanvas owner;
	
	private int velocity;
	private int frame;
	
	private int tintA;
	private int tintB;
	private int tintC;
	
	private int       halfWidth; /* half the label width plus a margin */

	public int offset;/* slide offset */
	public boolean active;
	
	public SlideControl(MainCanvas canvas)
		{
			this.owner = canvas;
			this.offset = 0;
			this.active = false;
			this.velocity = 0;
			this.frame = 0;

			canvas.graphics.setFont(Font.getFont(0, Font.STYLE_BOLD, canvas.fontSizes[1]));
			this.halfWidth = canvas.graphics.getFont().stringWidth(canvas.label(68).toString()) / 2 + 10;
			this.reset();
		}

		public void reset()
		{
			this.active = false;
			this.tintC = 0xFF;
			this.tintB = 0xFF;
			this.tintA = 0xFF;
		}

		public void update()
		{
			if (this.active)
			{
				if (this.offset == 0)
				{
					this.frame++;
					if (this.frame > 3)
						this.frame = 0;
				}
				// Bit 0 of keyState slides left and bit 1 slides right, in steps of 100 up to 800
				// per frame; with no key held the control slows back to rest.
				if ((this.owner.keyState & (1 << 0)) != 0)
				{
					this.frame = 1;
					if (this.offset > 0)
						this.active = false; /* opposite direction hides the control */
					else if (this.velocity > -800)
						this.velocity -= 100;
					
				}
				else if ((this.owner.keyState & (1 << 1)) != 0)
				{
					this.frame = 1;
					if (this.offset < 0)
						this.active = false; /* opposite direction hides the control */
					else if (this.velocity < 800)
						this.velocity += 100;
					
				}
				else if (this.velocity < 0)
					this.velocity += 100; /* decelerate */
				else if (this.velocity > 0)
					this.velocity -= 100;
				if (this.velocity != 0)
				{
					this.offset += this.velocity; /* move */
					// 26210 is the full slide distance; the tints and arrow positions scale
					// against it, so change them together.
					if (this.offset < -26210)
						this.offset = -26210; /* cap offset */
					if (this.offset > 26210)
						this.offset = 26210;
					int temOffset = this.offset; /* fade colour with distance */
					if (temOffset < 0)
						temOffset = -temOffset;
					// Tints fade linearly with distance; at full offset the colour falls from 0xFF
					// to 8, 2 and 85.
					this.tintA = 100 - temOffset * 92 / 26210;
					this.tintB = 195 - temOffset * 193 / 26210;
					this.tintC = 255 - temOffset * 170 / 26210;
				}
			}
		}

		public void paint()
		{
			int temFrame = this.frame;
			if (this.active)
			{
				owner.drawText(owner.label(68), 120, 257, 1, 1, 0xFFFFFF, 1, 3); /* label */
				// Only the arrow on the side of the slide is drawn once moved; at rest both show
				// and the frame counter makes them pulse.
				if (this.offset <= 0)
					owner.fillTriangle(120 - (this.halfWidth + 10 + this.frame - this.offset * (120 - this.halfWidth * 2) / 26210), 257, 120 - this.halfWidth + this.frame, 252 - temFrame, 120 - this.halfWidth + this.frame, 262 + temFrame, this.tintA, this.tintB, this.tintC); /* left arrow */
				if (this.offset >= 0)
					owner.fillTriangle(120 + (this.halfWidth + 10 + this.frame + this.offset * (120 - this.halfWidth * 2) / 26210), 257, 120 + this.halfWidth - this.frame, 252 - temFrame, 120 + this.halfWidth - this.frame, 262 + temFrame, this.tintA, this.tintB, this.tintC); /* right arrow */
				
			}
		}

};
